/*
 * Data channel contract, the same as ChannelProvider but a separate type the factory casts to.
 */
package com.torreren.bayprocessor.slee.sleeft.channel;

public interface DataChannelProvider extends ChannelProvider
{
}
