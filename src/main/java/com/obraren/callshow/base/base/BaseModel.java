package com.obraren.callshow.base.base;

/** The base of the models that the app's server answers with. */
public class BaseModel {
}
