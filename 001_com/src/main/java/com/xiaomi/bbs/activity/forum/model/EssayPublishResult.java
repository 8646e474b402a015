package com.xiaomi.bbs.activity.forum.model;

/**
 * The answer of a post request; its callers only read the envelope's code, so it holds no fields.
 */
public class EssayPublishResult {
}
