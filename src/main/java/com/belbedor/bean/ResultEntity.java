/*
 * Response with only the inherited code and message and no result payload.
 */
package com.belbedor.bean;

public class ResultEntity extends BaseResponse {
}
