/*
 * Registry of local objects handed out by numeric id. ref stores the object, marked
 * PassType.REFERENCE, and returns a new id; get looks an id up and unRef removes it.
 */
package com.dc.angry.cross.reference;

import com.dc.angry.cross.converter.IConverter;
import com.dc.angry.cross.converter.IType;
import com.dc.angry.cross.converter.ITypeFactory;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class NativeReferenceManager implements INativeReferenceManager {

    private Map<Long, IConverter.ToEngineData> objectReg = new HashMap<>();

    /**
     * Ids start at -1, so the root object from the constructor always gets -1 and later objects
     * get 0, 1, 2 and so on.
     */
    private long currentRef = -1;

    public NativeReferenceManager(Type rootType, Object rootObj) {
        ref(ITypeFactory.from(rootType), rootObj);
    }

    @Override
    public IConverter.ToEngineData get(long reference) {
        synchronized (this) {
            return objectReg.get(reference);
        }
    }

    @Override
    public long ref(IType type, Object object) {
        // The lock keeps the put and the post-increment together, so two callers never receive the
        // same id.
        synchronized (this) {
            IConverter.ToEngineData toEngineData = new IConverter.ToEngineData(type, object);
            toEngineData.passType = IConverter.PassType.REFERENCE;
            objectReg.put(currentRef, toEngineData);
            return currentRef++;
        }
    }

    @Override
    public void unRef(long reference) {
        // -1 is the root object's id, so it is never removed.
        if (reference == -1L) {
            return;
        }
        synchronized (this) {
            objectReg.remove(reference);
        }

    }
}
