package com.raldetor.jsv;

/**
 * An entry of the city list that the complaint screens keep; they keep it empty.
 */
public class StateModel {
}
