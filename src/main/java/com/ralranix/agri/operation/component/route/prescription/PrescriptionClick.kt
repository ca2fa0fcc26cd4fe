package com.ralranix.agri.operation.component.route.prescription

/**
 * Posted on the bus when the prescription button of the standard route is tapped.
 */
class PrescriptionClick
