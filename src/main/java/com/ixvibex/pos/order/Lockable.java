/*
 * Lock queries; a locker id equal to NO_OPERATOR_LOCK means no operator holds it.
 */
package com.ixvibex.pos.order;

import com.ixvibex.sync.OperatorList;

public interface Lockable {

    int NO_OPERATOR_LOCK = OperatorList.Operator.ID_NOUSER;

	boolean isLocked();

    boolean unlock();

    int getLockerOperatorId();

}
