/*
 * Writes JSON template files instead of source code. For each provider in the set given to
 * seekFood, generateCode writes a config template and then a handler template into the angrytest
 * directory that the constructor creates. The content comes from ConfigTemplateHandler, and each
 * file is named after the provider's simple class name and rewritten from scratch on every run.
 */
package com.dc.angry.compiler.gen;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.compiler.bean.ServiceProviderData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;

class ServiceProviderCodeGen2 implements ICodeGenerator {
    private static final String TEMPLATE_NAME_MAPPER_NAME = "template-ConfigModule.json";
    private static final String TEMPLATE_NAME_MAPPER_NAME3 = "template-HandlerModule.json";
    private final String workDir;
    private Set<ServiceProviderData> allProvidersInModule;
    private final ConfigTemplateHandler configTemplateHandler = new ConfigTemplateHandler();
    public ServiceProviderCodeGen2(String path){
        // The path is concatenated directly, so the caller must end it with a separator; "/build/"
        // gives "/build/angrytest".
        workDir = path+"angrytest";
        try {
            File file = new File(workDir);
            if(!file.exists()) {
                file.mkdirs();
            }
        }catch (Exception e){
            throw new IllegalStateException(e.getMessage());
        }

    }

    /**
     * Builds one array: the defaults first, then the map from each handler pair with its key
     * dropped.
     */
    private void ConfigModule(ServiceDefault.Default [] Defaults,Pair<String,Map<String, Object>>[] map,ServiceProviderData serviceProviderData){
    //没有OnLoad时不生成配置模板。
    if(!serviceProviderData.onLoadFuncInfo.getItem1()){
        return;
    }
    Map[] maps;
    maps = new Map[map.length];
    int k = 0;
    // Keeps only the second value of each pair, in the original order.
    for (Pair<String, Map<String, Object>> stringMapPair : map) {
        maps[k++] = stringMapPair.getSecond();
    }
    //组合配置模板。
    JSONArray configJsonArray = (JSONArray) JSONArray.toJSON(Defaults);
    JSONArray configHandlerJsonArray = (JSONArray) JSONArray.toJSON(maps);
    // With no handler maps, the defaults are written alone.
    if(map.length!=0) {
        configJsonArray.addAll(configHandlerJsonArray);
    }
    // A class Foo writes workDir/Foo-template-ConfigModule.json.
    String outputPath = workDir+"/"+serviceProviderData.typeElement.getSimpleName()+"-"+TEMPLATE_NAME_MAPPER_NAME;
    //先删除原来的文件，如果存在原来的文件的话，这样每次都是新的配置内容，最直接的做法。
        try {
        File file = new File(outputPath);
        //删除文件
        file.delete();
        //写入文件
        if(!file.exists()){
            file.createNewFile();
        }
        // Append mode still writes from the start, because the file was just deleted and recreated
        // empty.
        OutputStream outputStream = new FileOutputStream(file,true);
        OutputStreamWriter outputStreamWriter = null;
        outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
        // The second argument true pretty-prints the JSON.
        outputStreamWriter.append(JSONObject.toJSONString(configJsonArray, true));
        outputStreamWriter.flush();
        outputStreamWriter.close();
    }catch (Exception e){
        // Any I/O or encoding failure becomes an IllegalStateException carrying the output path.
        throw new IllegalStateException(outputPath);
    }


}

    /**
     * Unlike ConfigModule, this runs for every provider, with or without onload, and serializes
     * the pairs array as given, keys included.
     */
    private void HandlerModule(Pair<String,Map<String, Object>>[] maps,ServiceProviderData serviceProviderData){
        String outputPath = workDir+"/"+serviceProviderData.typeElement.getSimpleName()+"-"+TEMPLATE_NAME_MAPPER_NAME3;
        try {
            //先删除原来的文件，如果存在原来的文件的话，这样每次都是新的配置内容，最直接的做法。

            File file = new File(outputPath);
            //删除文件
            file.delete();
            //写入文件
            if(!file.exists()){
                file.createNewFile();
            }
            OutputStream outputStream = new FileOutputStream(file,true);
            OutputStreamWriter outputStreamWriter = null;
            outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
            outputStreamWriter.append(JSONObject.toJSONString(maps, true));
            outputStreamWriter.flush();
            outputStreamWriter.close();
        }catch (Exception e){
            throw new IllegalStateException(outputPath);
        }

    }


    @Override
    public void generateCode() {
        // For each provider, the config template is written first and the handler template second.
        allProvidersInModule.forEach(info -> {
            //生成配置模板
            ConfigModule(configTemplateHandler.getConfigTemplate(info),configTemplateHandler.getHandlerdeletehandler(info),info);
            //生成Handler配置模板
            HandlerModule(configTemplateHandler.getHandlerAlsoKey(info),info);
        });
    }


    @Override
    public ICodeGenerator seekFood(Object... objects) {
        // Same contract as in ServiceProviderCodeGen: the provider set must come first.
        if(objects.length==0){
            throw new RuntimeException(getClass().getSimpleName() + " Can't generate code without info");
        }
        allProvidersInModule = (Set<ServiceProviderData>) objects[0];
        return this;
    }

}
