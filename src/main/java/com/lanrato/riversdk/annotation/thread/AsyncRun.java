package com.lanrato.riversdk.annotation.thread;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type or method whose work is meant to run off the caller's thread. It is a marker only:
 * nothing weaves it, and the request classes it marks are already started from TaskExecutor.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface AsyncRun {
}
