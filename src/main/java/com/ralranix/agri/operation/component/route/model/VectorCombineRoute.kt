/*
 * Vector route subtype that inherits all of VectorRoute's fields, defaults and progress logic
 * unchanged.
 */
package com.ralranix.agri.operation.component.route.model

class VectorCombineRoute : VectorRoute() {
}
