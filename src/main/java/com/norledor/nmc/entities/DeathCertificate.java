/*
 * Holds one death registration record as public string fields, in the same layout as
 * BirthCertificate but for the deceased person and the parents. Dates and places are left as text
 * for the reader to parse.
 */
package com.norledor.nmc.entities;

public class DeathCertificate {

    public String RegistrationNo;
    public String PersonName;
    public String RegistrationDate;
    public String DeathDate;
    public String DeathPlace;
    public String PersonFirstName;
    public String PersonMiddleName;
    public String PersonLastName;
    public String FatherName;
    public String MotherName;
    public String Gender;
    public String DeathTimeAddress;
    public String FatherFirstName;
    public String FatherMiddleName;
    public String FatherLastName;
    public String MotherFirstName;
    public String MotherMiddleName;
    public String MotherLastName;
    public String PermanentAddress;


    /**
     * Marathi-suffixed twins start here. There is no PersonNameMarathi, so in that form the
     * deceased's name exists only as first, middle and last parts; FatherName and MotherName
     * likewise have no twin.
     */
    public String RegistrationNoMarathi;
    public String RegistrationDateMarathi;
    public String DeathDateMarathi;
    public String DeathPlaceMarathi;
    public String GenderMarathi;
    public String PersonFirstNameMarathi;
    public String PersonMiddleNameMarathi;
    public String PersonLastNameMarathi;

    public String FatherFirstNameMarathi;
    public String FatherMiddleNameMarathi;
    public String FatherLastNameMarathi;
    public String MotherFirstNameMarathi;
    public String MotherMiddleNameMarathi;
    public String MotherLastNameMarathi;

    public String DeathTimeAddressMarathi;
    public String PermanentAddressMarathi;
}
