/*
 * Deserializes AccessConfig with a private Gson built on each call. Its instance creators return
 * the one AccessConfig created up front and build each listed inner type through config.new, so
 * every nested part has that config as its enclosing instance. The result is the pre-built config,
 * filled in by Gson.
 */
package net.pellato.android.duxue.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import net.pellato.android.duxue.entity.response.AccessConfig;

/**
 * Reads the access config JSON. Its parts are inner classes of AccessConfig, so each is created
 * from the config being read, which then owns them.
 */
public class AccessConfigDeserializer implements JsonDeserializer<AccessConfig> {

    @Override
    public AccessConfig deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        final AccessConfig config = new AccessConfig();
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(AccessConfig.class, (InstanceCreator<AccessConfig>) type -> config)
                .registerTypeAdapter(AccessConfig.Yunduo.class, (InstanceCreator<AccessConfig.Yunduo>) type -> config.new Yunduo())
                .registerTypeAdapter(AccessConfig.PhotoSuffix.class, (InstanceCreator<AccessConfig.PhotoSuffix>) type -> config.new PhotoSuffix())
                .registerTypeAdapter(AccessConfig.UMeng.class, (InstanceCreator<AccessConfig.UMeng>) type -> config.new UMeng())
                .registerTypeAdapter(AccessConfig.APIInfo.class, (InstanceCreator<AccessConfig.APIInfo>) type -> config.new APIInfo())
                .registerTypeAdapter(AccessConfig.IM.class, (InstanceCreator<AccessConfig.IM>) type -> config.new IM())
                .create();
        // This Gson has no deserializer for AccessConfig, so the call does not loop back into this
        // class.
        return gson.fromJson(json, AccessConfig.class);
    }
}
