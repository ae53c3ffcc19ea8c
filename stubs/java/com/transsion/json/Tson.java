// Stand-in for the outside library class com.transsion.json.Tson: JSON to bean and back, handed on to Jackson.
package com.transsion.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyName;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.transsion.json.annotations.TserializedName;

/**
 * Fields of any visibility are read and written; setters are used when reading where a bean has
 * them, getters are never used. Keys are field names unless @TserializedName renames them.
 * Unknown keys are ignored and nulls are left out.
 */
public class Tson {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setAnnotationIntrospector(new NameIntrospector())
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.NONE)
            .setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    /** Returns null when the text is null or does not parse into the class. */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return MAPPER.readValue(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (Exception e) {
            return null;
        }
    }

    private static class NameIntrospector extends JacksonAnnotationIntrospector {
        @Override
        public PropertyName findNameForSerialization(Annotated a) {
            TserializedName name = a.getAnnotation(TserializedName.class);
            return name != null ? PropertyName.construct(name.name()) : super.findNameForSerialization(a);
        }

        @Override
        public PropertyName findNameForDeserialization(Annotated a) {
            TserializedName name = a.getAnnotation(TserializedName.class);
            return name != null ? PropertyName.construct(name.name()) : super.findNameForDeserialization(a);
        }
    }
}
