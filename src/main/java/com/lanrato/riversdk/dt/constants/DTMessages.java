/*
 * Message strings placed in StatusResult; ParamsValidator uses MESSAGE_SUCCESS and
 * MESSAGE_PARAMS_EMPTY for every check it makes.
 */
package com.lanrato.riversdk.dt.constants;

public final class DTMessages {

    public static final String MESSAGE_SUCCESS = "success";
    public static final String MESSAGE_CONTEXT_NULL = "context can't be null.";
    public static final String MESSAGE_PARAMS_EMPTY = "important params can't be empty.";
    public static final String MESSAGE_SUBEVENT_ERROR = "subevent error.";

}
