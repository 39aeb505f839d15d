/*
 * Stand-in for the Realtime Database @Exclude marker (com.google.firebase:firebase-database, not
 * served): a member so marked is not stored. The local database writes values with Gson, which
 * never stores methods, so nothing more is needed.
 */
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Exclude {
}
