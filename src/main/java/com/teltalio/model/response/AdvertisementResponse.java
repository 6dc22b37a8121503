package com.teltalio.model.response;

/**
 * GetADList reply on Deal.ashx: the Deal envelope, data holding ADFilePath and ADs.
 */
public class AdvertisementResponse extends PayResponse {
}
