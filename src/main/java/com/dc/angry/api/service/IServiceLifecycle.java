package com.dc.angry.api.service;

/** The dispatcher's calls to a service: load with its config, start, unload. */
public interface IServiceLifecycle<C> {
    void onServiceLoad(C config);

    void onServiceStart();

    void onServiceUnload();
}
