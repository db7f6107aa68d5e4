/*
 * App holds a JsonProperty-annotated Lib field and a Cart field.
 */
package com.ex.app;

import com.ex.lib.Lib;
import com.fasterxml.jackson.annotation.JsonProperty;

public class App {
    @JsonProperty
    Lib lib;
    Cart cart;
}
