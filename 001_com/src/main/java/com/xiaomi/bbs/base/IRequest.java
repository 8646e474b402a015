/*
 * Type for request beans, holding one request-type constant.
 */
package com.xiaomi.bbs.base;

public interface IRequest {

  int TYPE_HTTP = 1;


}
