package ru.valvator.doctor.utils.pojo.wss.response.events;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.task.dispatch.Dispatcher;
import app.task.dispatch.Processor;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveyStatus;
import ru.valvator.doctor.utils.pojo.wss.response.BasicWssEvent;

public class SurveyStatusData extends BasicWssEvent implements Processor {
	/**
	 * Text value of current_question that triggers a refresh of the question data instead of a
	 * status request.
	 */
	public static final String CURRENT_QUESTION = "1";


	@SerializedName("event_originator_id")
	@Expose
	public String eventOriginatorId;
	@SerializedName("timestamp")
	@Expose
	public String timestamp;
	@SerializedName("result")
	@Expose
	public Result result;



	@SerializedName("arguments")
	@Expose
	public Object arguments;

	public class Result {

		@SerializedName("request_id")
		@Expose
		public String requestId;

		@SerializedName("current_question")
		@Expose
		public String currentQuestion;

	}

	/**
	 * Runs on the calling thread and not through the handler; events for any other request id are
	 * ignored.
	 */
	@Override
	public void process(Dispatcher dispatcher) {
		/*
		 * Если проверяемый идентификатор совпадает с тем, что сейчас отображается на экране:
		 * если текущий вопрос анкеты равен CURRENT_QUESTION, обновить данные вопроса,
		 * иначе запросить статус анкеты
		 */
		if (result.requestId.equals(AppState.getInstance().consultState.requestId)) {

			// The null check means a missing current_question leads to a status request.
			if (result.currentQuestion != null && result.currentQuestion.equals(CURRENT_QUESTION)) {
				refreshQuestionData(dispatcher.context);
			} else {
				// Получаем статус анкеты
				new ApiRequests(dispatcher.context).requestAnketStatus(this.result.requestId);
			}
		}
	}

	/**
	 * Does nothing when no survey status is stored yet.
	 */
	private void refreshQuestionData(Context context) {
		SurveyStatus surveyStatus = AppState.getInstance().consultState.survey.status;
		// Для вопроса типа 5 запрашиваем вложения анкеты
		if (surveyStatus != null && surveyStatus.question.type.equals(5)) {
			new ApiRequests(context).getAnketAttachments(this.result.requestId);
		}
	}
}
