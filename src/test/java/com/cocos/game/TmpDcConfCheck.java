package com.cocos.game;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.dispatcher.config.util.DcConfDecoder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TmpDcConfCheck {
    @Test
    public void refuses() {
        JSONObject o = JSONObject.parseObject("{\"0\":\"AA==\",\"1\":\"AA==\",\"2\":\"AA==\",\"3\":\"AA==\",\"4\":\"AA==\",\"5\":\"AA==\",\"6\":\"AA==\"}");
        try { DcConfDecoder.decryptConfig(o); System.out.println("NO REFUSAL"); } catch (RuntimeException e) { System.out.println("REFUSED: " + e.getMessage()); }
    }
}
