/*
 * Local objects handed to the engine, by numeric id.
 */
package com.dc.angry.cross.reference;

import com.dc.angry.cross.converter.IConverter;
import com.dc.angry.cross.converter.IType;

public interface INativeReferenceManager {

    IConverter.ToEngineData get(long reference);

    long ref(IType type, Object object);

    void unRef(long reference);
}
