/*
 * Lists the three card kinds: ICCard, MagCard and RFCard.
 */
package com.teltalio.device;

public enum CardType {
	ICCard,
	MagCard,
	RFCard
}
