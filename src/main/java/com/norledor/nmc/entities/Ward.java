/*
 * Ward row that combines its id, number and name with a division's id and name and an int Publish
 * flag.
 */
package com.norledor.nmc.entities;

public class Ward {

        public int DivisionId;
        public String DivisionName;
        public int Publish;
        public String WardName;
        public int WardId;
        public int WardNo;

    }
