// Stand-in for the BQMM emoji-keyboard SDK, which no registry serves: an event record (type only; named by SqliteDao.deleteById).
package com.ixdetec.sop.api.models.open.forms;

public class BQMMEvent {
}
