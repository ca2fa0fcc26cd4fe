package com.ralranix.cloud.agri.model

/**
 * A land's details; field holds its geometry.
 */
class LandDetailsBean {
    var field: LandBean? = null
}
