/*
 * Adds nothing to ConsultRequest; it only gives that data a separate type name.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user;

@SuppressWarnings("unused")
public class OnDutyRequest extends ConsultRequest {
}
