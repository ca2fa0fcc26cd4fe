/*
 * Function object that builds a new ContractLandAdapter each time it is invoked.
 */
package com.ralranix.agri.operation.component.task.land

import com.ralranix.agri.operation.component.task.contract.ContractLandAdapter

private object LandListFragmentV2AdapterFactory : () -> ContractLandAdapter {
    override fun invoke(): ContractLandAdapter {
        return ContractLandAdapter()
    }
}
