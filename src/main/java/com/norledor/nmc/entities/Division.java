/*
 * Division id and name with an int Publish flag.
 */
package com.norledor.nmc.entities;

public class Division {
    public int DivisionId;
    public String DivisionName;
    public int Publish;
}
