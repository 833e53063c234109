package com.norvono.stubs.analyzer;

import com.norvono.datasourceaccount.DataSourceAccountInfo;
import com.norvono.disclosedrelation.DisclosedRelationHome;
import com.norvono.disclosedrelation.DisclosedRelationVO;
import com.norvono.seprelation.SepRelationVO;
import com.norvono.umf.AddDisclosedRelation;

import javax.ejb.CreateException;

/**
 * Stand-in for the server's disclosed-relation home (com.norvono.disclosedrelation). A created
 * relation is kept: it becomes a class-5 resolution detail of the separation relation between the
 * two accounts' entities (made when there is none), so the entity graph shows it.
 */
class DisclosedRelationHomeBean extends StubHome implements DisclosedRelationHome {
    DisclosedRelationHomeBean(AnalyzerData data) {
        super(data);
    }

    public DisclosedRelationVO create(String dataSource, AddDisclosedRelation rel) throws CreateException {
        synchronized (data) {
            DataSourceAccountInfo a1 = data.findAccount(rel.getDsrcCode1(), rel.getAcct1());
            DataSourceAccountInfo a2 = data.findAccount(rel.getDsrcCode2(), rel.getAcct2());
            if (a1 == null || a2 == null) throw new CreateException("unknown data source account");
            if (a1.getEntityId() == a2.getEntityId()) throw new CreateException("both accounts are of one entity");
            long e1 = a1.getEntityId(), e2 = a2.getEntityId();
            SepRelationVO relation = null;
            for (SepRelationVO r : data.relations) {
                if ((r.getEntityId() == e1 && r.getRelatedToId() == e2) || (r.getEntityId() == e2 && r.getRelatedToId() == e1))
                    relation = r;
            }
            if (relation == null) {
                long id = data.nextId();
                relation = new SepRelationVO(id, e1, e2, id);
                data.relations.add(relation);
            }
            long id = data.nextId();
            DisclosedRelationVO vo = new DisclosedRelationVO(id, rel.getDescription(), rel.getRelationType(), e1, e2);
            data.records.get(AnalyzerData.DISCLOSED).put(id, vo);
            data.addDetail(data.nextId(), relation.getId(), 0, AnalyzerData.DISCLOSED, id, id, "DISCLOSED", 1.0f);
            return vo;
        }
    }
}
