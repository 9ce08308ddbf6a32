/*
 * Department row with its id, its name in two forms and an int DepartmentCode.
 */
package com.norledor.nmc.entities;

public class Department {
    public int DepartmentId;
    public String DepartmentName;
    public String DepartmentNameMarathi;
    public int DepartmentCode;
}
