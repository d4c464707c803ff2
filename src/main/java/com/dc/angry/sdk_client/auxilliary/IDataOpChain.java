/*
 * The whole treatment of a body in one direction, made of a compression and an encryption step.
 */
package com.dc.angry.sdk_client.auxilliary;

public interface IDataOpChain extends IDataOperator {
}
