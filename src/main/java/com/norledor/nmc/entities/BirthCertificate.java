/*
 * Holds one birth registration record as public string fields, dates included, so any date parsing
 * is left to the code that reads them. Each parent appears both as a single name and as first,
 * middle and last parts, and most fields have a Marathi-suffixed twin further down.
 */
package com.norledor.nmc.entities;

public class BirthCertificate {
    public String RegistrationNo;
    public String ChildName;
    public String RegistrationDate;
    public String BirthDate;
    public String BirthPlace;
    public String FatherName;
    public String MotherName;
    public String Gender;
    public String BirthTimeAddress;
    public String FatherFirstName;
    public String FatherMiddleName;
    public String FatherLastName;
    public String MotherFirstName;
    public String MotherMiddleName;
    public String MotherLastName;
    public String PermanentAddress;


    /**
     * From here each field repeats an earlier one under a Marathi suffix. FatherName and
     * MotherName have no such twin; only their split parts do.
     */
    public String RegistrationNoMarathi;
    public String ChildNameMarathi;
    public String RegistrationDateMarathi;
    public String BirthDateMarathi;
    public String BirthPlaceMarathi;
    public String GenderMarathi;
    public String FatherFirstNameMarathi;
    public String FatherMiddleNameMarathi;
    public String FatherLastNameMarathi;
    public String MotherFirstNameMarathi;
    public String MotherMiddleNameMarathi;
    public String MotherLastNameMarathi;
    public String BirthTimeAddressMarathi;
    public String PermanentAddressMarathi;
}
