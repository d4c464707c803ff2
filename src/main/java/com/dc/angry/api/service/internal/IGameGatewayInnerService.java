package com.dc.angry.api.service.internal;

import kotlin.Unit;

import com.dc.angry.base.task.ITask;

/** The game gateway's data the SDK gateway reads: its logical region and key. */
public interface IGameGatewayInnerService {
    int getLogicalRegionId();
    String getGwKey();

    ITask<Unit> checkGatewayConnection();
}
