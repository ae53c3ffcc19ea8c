// Stand-in for the outside library annotation com.transsion.json.annotations.TserializedName: the JSON key of a field, read by Tson.
package com.transsion.json.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TserializedName {
    String name();
}
