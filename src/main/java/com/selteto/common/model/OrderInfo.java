package com.selteto.common.model;

import com.renralix.gamesdk.ZZOrderInfo;

/**
 * An order the game asks a channel to pay: the game SDK's order.
 */
public class OrderInfo extends ZZOrderInfo {
}
