/*
 * Declares an empty interface that DataRepository implements.
 */
package com.ralranix.agri.mapping.datarepo

interface IDataRepository
