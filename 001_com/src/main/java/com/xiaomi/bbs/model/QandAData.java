/*
 * A ForumData subtype that adds no fields or methods of its own.
 */
package com.xiaomi.bbs.model;

public class QandAData extends com.xiaomi.bbs.model.ForumData {

}
