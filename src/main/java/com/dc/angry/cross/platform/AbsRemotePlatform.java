/*
 * Queues calls and reference releases for remote objects on a Broker, but only for ids the
 * reference manager still holds.
 */
package com.dc.angry.cross.platform;

import com.dc.angry.cross.platform.interaction.Broker;
import com.dc.angry.cross.reference.IRemoteReferenceManager;
import com.dc.angry.cross.reference.RemoteReferenceManager;

public abstract class AbsRemotePlatform implements IRemotePlatform {

    private final IRemoteReferenceManager mRemoteReferenceManager = new RemoteReferenceManager();

    protected Broker faker = new Broker();

    protected boolean checkObjectExist(long ref) {
        return mRemoteReferenceManager.contains(ref);
    }

    @Override
    public void clearAll() {
        // Pending messages are cleared together with the references, so nothing queued earlier
        // goes out for ids that no longer exist.
        faker.clean();
        mRemoteReferenceManager.clean();
    }

    @Override
    public IRemoteReferenceManager getReferenceManager() {
        return mRemoteReferenceManager;
    }

    @Override
    public void invoke(long id, String method, String[] params) {
        // Unknown ids are ignored without error, so a call on a released object has no effect.
        if (checkObjectExist(id)) {
            faker.produce(new Broker.InvokeMessage(id, method, params));
        }
    }

    @Override
    public void unref(long id) {
        if (checkObjectExist(id)) {
            faker.produce(new Broker.UnRefMessage(id));
            mRemoteReferenceManager.unRef(id);
        }
    }
}
