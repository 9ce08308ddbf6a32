/*
 * Description of one ward number, with an id and an int Publish flag.
 */
package com.norledor.nmc.entities;

public class WardDetails {

        public int WardNo;
        public String Description;
        public int Publish;
        public int Id;

}
