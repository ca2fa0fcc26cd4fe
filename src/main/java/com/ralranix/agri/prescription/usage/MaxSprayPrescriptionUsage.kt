package com.ralranix.agri.prescription.usage

/**
 * Sprays most where the vegetation weight is highest; the weights are used as they are.
 */
class MaxSprayPrescriptionUsage(name: String, description: String) : PrescriptionUsage(name, description)
