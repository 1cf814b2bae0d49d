package ru.valvator.doctor.utils.pojo.okhttp.user;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

/**
 * Adds no fields; it exists so the password change reply has its own type.
 */
public class ChangePassword extends SimpleResponse {
}
