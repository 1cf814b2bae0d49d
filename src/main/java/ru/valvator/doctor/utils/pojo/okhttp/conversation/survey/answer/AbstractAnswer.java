/*
 * Common base type that SurveyStatus.answer holds for each typed answer class.
 */
package ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.answer;

public abstract class AbstractAnswer{
}
