package com.norvono.stubs.analyzer;

import com.norvono.sepconflict.SepConflict;
import com.norvono.sepconflict.SepConflictHome;
import com.norvono.sepconflictrelation.SepConflictRelationVO;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.ObjectNotFoundException;

/**
 * Stand-in for the server's separation-conflict home and objects (com.norvono.sepconflict).
 */
class SepConflictHomeBean extends StubHome implements SepConflictHome {
    SepConflictHomeBean(AnalyzerData data) {
        super(data);
    }

    public SepConflict findById(String dataSource, long id) throws ObjectNotFoundException {
        synchronized (data) {
            for (SepConflictRelationVO r : data.conflictRelations) {
                if (r.getConflictId() == id) return new SepConflictBean(this, id);
            }
        }
        throw new ObjectNotFoundException("no conflict " + id);
    }

    static class SepConflictBean extends StubObject implements SepConflict {
        SepConflictBean(StubHome home, long id) {
            super(home, id);
        }

        public List<SepConflictRelationVO> getSepConflictRelationList() {
            List<SepConflictRelationVO> list = new ArrayList<SepConflictRelationVO>();
            synchronized (home.data) {
                for (SepConflictRelationVO r : home.data.conflictRelations) {
                    if (r.getConflictId() == (Long)primaryKey) list.add(r);
                }
            }
            return list;
        }
    }
}
