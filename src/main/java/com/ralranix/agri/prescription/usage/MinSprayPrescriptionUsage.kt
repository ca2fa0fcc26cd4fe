package com.ralranix.agri.prescription.usage

/**
 * Sprays most where there is no vegetation; the highest and lowest weights are swapped.
 */
class MinSprayPrescriptionUsage(name: String, description: String) : PrescriptionUsage(name, description)
