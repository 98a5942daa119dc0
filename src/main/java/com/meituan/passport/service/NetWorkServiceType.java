/*
 * Only one kind exists: TYPE_FACE_COLLECT_SHOW.
 */
package com.meituan.passport.service;

/**
 * The kinds of passport request that a registered service provider answers.
 */
public enum NetWorkServiceType {
    TYPE_FACE_COLLECT_SHOW
}
