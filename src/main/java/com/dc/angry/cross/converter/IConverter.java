/*
 * Declares the two-way conversion contract between Java values and engine strings, plus the
 * per-call data carried with outgoing values.
 */
package com.dc.angry.cross.converter;

public interface IConverter {

    /**
     * AUTO lets the converter decide from the declared type; REFERENCE and BEAN force passing by
     * ref or as JSON.
     */
    public enum PassType {
        AUTO,
        REFERENCE,
        BEAN,
    }

    public static class ToEngineData {
        public PassType passType = PassType.AUTO;
        public Object   obj;
        public IType    type;

        public ToEngineData(IType type, Object obj) {
            this.obj = obj;
            this.type = type;
        }

        public ToEngineData(Class<?> type, Object obj) {
            this.obj = obj;
            this.type = ITypeFactory.from(type);
        }

        public ToEngineData(Class<?> type, Object obj, PassType passType) {
            this.obj = obj;
            this.type = ITypeFactory.from(type);
            this.passType = passType;
        }
    }

    String toString(ToEngineData data);
    Object toValue(IType type, String json);

}
