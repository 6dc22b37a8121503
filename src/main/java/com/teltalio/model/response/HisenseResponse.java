package com.teltalio.model.response;

/**
 * Hisense/deal.ashx reply, in the Deal envelope (msgCode, failInfo, the whole reply as data).
 */
public class HisenseResponse extends PayResponse {
}
