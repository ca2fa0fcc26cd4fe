/*
 * Gson type token for List<String>, keeping the generic type that erasure would drop.
 */
package com.ralranix.agri.operation.component.task.land

import com.google.gson.reflect.TypeToken

internal class LandAddGuidListType : TypeToken<List<String>>()
