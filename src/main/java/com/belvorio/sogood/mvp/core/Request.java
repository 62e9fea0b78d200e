package com.belvorio.sogood.mvp.core;

/**
 * 请求（入参）
 */
public interface Request {
}
