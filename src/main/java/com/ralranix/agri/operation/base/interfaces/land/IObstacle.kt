/*
 * Obstacle feature that carries only the members of IGis.
 */
package com.ralranix.agri.operation.base.interfaces.land

interface IObstacle : IGis
