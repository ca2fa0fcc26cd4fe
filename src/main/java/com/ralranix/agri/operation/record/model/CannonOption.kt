package com.ralranix.agri.operation.record.model

/**
 * A route option block that no version of the day-work record carries: the converter fills it empty.
 */
class CannonOption
