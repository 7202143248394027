package com.zenronex.tomato.model.response;

/**
 * Description: 数据恢复Response
 */

public class RestoreResponse extends ServerResponse<String> {
}
