package com.dorvobex.iptv.player.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the models that travel in intents and fragment arguments or are read from JSON
 * (fromJson). A model is parcelled as its class name and then the values of its instance fields
 * (strings, numbers, flags, models and lists of them). The one CREATOR here is found through each
 * subclass (Class.getField looks in superclasses) and rebuilds the class that was written.
 */
public abstract class BaseModel implements Parcelable {

    private static List<Field> fields(Class<?> type) {
        List<Field> list = new ArrayList<>();
        for (; type != BaseModel.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    list.add(field);
                }
            }
        }
        return list;
    }

    /** Sets each string, number or flag field named as a key of json. */
    public void fromJson(JSONObject json) {
        try {
            for (Field field : fields(getClass())) {
                String key = field.getName();
                Class<?> type = field.getType();
                if (json.has(key)) field.set(this, type == long.class ? json.optLong(key) : type == int.class ? json.optInt(key) : type == boolean.class ? json.optBoolean(key) : json.optString(key));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClass().getName());
        try {
            for (Field field : fields(getClass())) dest.writeValue(field.get(this));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final Creator<BaseModel> CREATOR = new Creator<BaseModel>() {
        @Override
        public BaseModel createFromParcel(Parcel in) {
            try {
                ClassLoader loader = BaseModel.class.getClassLoader();
                BaseModel model = (BaseModel) Class.forName(in.readString(), true, loader).getDeclaredConstructor().newInstance();
                for (Field field : fields(model.getClass())) field.set(model, in.readValue(loader));
                return model;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public BaseModel[] newArray(int size) {
            return new BaseModel[size];
        }
    };
}
