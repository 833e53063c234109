package com.norvono.stubs.analyzer;

import com.norvono.address.AddressVO;
import com.norvono.attribute.AttributeInfo;
import com.norvono.attributetype.AttributeTypeVO;
import com.norvono.datasourceaccount.DataSourceAccountInfo;
import com.norvono.disclosedrelation.DisclosedRelationVO;
import com.norvono.emailaddress.EMailAddressVO;
import com.norvono.entity.EntityInfo;
import com.norvono.entityresolutiondetail.EntityResolutionDetailInfo;
import com.norvono.entityresolutiondetail.EntityResolutionDetailVO;
import com.norvono.entitytype.EntityTypeVO;
import com.norvono.gemevent.GemEventInfo;
import com.norvono.gemeventsituation.AssociatedAlertTableInfo;
import com.norvono.name.NameVO;
import com.norvono.number.NumberInfo;
import com.norvono.numbertype.NumberTypeVO;
import com.norvono.sepconflictrelation.SepConflictRelationVO;
import com.norvono.seprelation.SepRelationVO;
import com.norvono.user.UserVO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analyzer's EJB server: its database, held in memory. It is read from a data
 * file of '|'-separated records, one a line, each referring only to records above it (see
 * analyzer-data.txt for the layouts).
 * Names, addresses, numbers, attributes and e-mails belong to an account, and through it to an
 * entity. Resolution-detail key ids are the ids of those records (class 5: of a disclosed
 * relation), so they match the ids the client groups on the graph.
 */
public class AnalyzerData {
    public static final int NAME = 0, ADDRESS = 1, NUMBER = 2, ATTRIBUTE = 3, EMAIL = 4, DISCLOSED = 5;

    /** One resolution detail, belonging to a separation relation or to a conflict (the other id 0). */
    static class Detail {
        long relationId;
        long conflictId;
        long inboundEntityId;
        EntityResolutionDetailInfo info;
    }

    final Map<Long, Short> entities = new LinkedHashMap<Long, Short>();
    final Map<Long, DataSourceAccountInfo> accounts = new LinkedHashMap<Long, DataSourceAccountInfo>();
    final List<EntityTypeVO> entityTypes = new ArrayList<EntityTypeVO>();
    final List<NumberTypeVO> numberTypes = new ArrayList<NumberTypeVO>();
    final List<AttributeTypeVO> attributeTypes = new ArrayList<AttributeTypeVO>();
    final Map<Long, String> eventTypes = new LinkedHashMap<Long, String>();
    /** Records by class code (NAME..DISCLOSED), each keyed by record id. */
    final List<Map<Long, Object>> records = new ArrayList<Map<Long, Object>>();
    final List<SepRelationVO> relations = new ArrayList<SepRelationVO>();
    final List<Detail> details = new ArrayList<Detail>();
    final List<SepConflictRelationVO> conflictRelations = new ArrayList<SepConflictRelationVO>();
    final List<GemEventInfo> events = new ArrayList<GemEventInfo>();
    final List<AssociatedAlertTableInfo> alerts = new ArrayList<AssociatedAlertTableInfo>();
    final Map<String, UserVO> users = new LinkedHashMap<String, UserVO>();
    final Map<String, String> passwords = new LinkedHashMap<String, String>();

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public AnalyzerData(InputStream in) throws IOException {
        for (int i = NAME; i <= DISCLOSED; i++) records.add(new LinkedHashMap<Long, Object>());
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        int lineNo = 0;
        for (String line; (line = reader.readLine()) != null; ) {
            lineNo++;
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) continue;
            try {
                read(line.split("\\|", -1));
            } catch (RuntimeException | ParseException e) {
                throw new IOException("analyzer data line " + lineNo + ": " + line, e);
            }
        }
    }

    private void read(String[] f) throws ParseException {
        String t = f[0];
        if (t.equals("entitytype")) entityTypes.add(new EntityTypeVO(s(f[1]), f[2]));
        else if (t.equals("numbertype")) numberTypes.add(new NumberTypeVO(s(f[1]), f[2]));
        else if (t.equals("attributetype"))
            attributeTypes.add(new AttributeTypeVO(s(f[1]), f[2], Integer.parseInt(f[3])));
        else if (t.equals("eventtype")) eventTypes.put(l(f[1]), f[2]);
        else if (t.equals("entity")) entities.put(l(f[1]), s(f[2]));
        else if (t.equals("account"))
            accounts.put(l(f[1]), new DataSourceAccountInfo(l(f[1]), l(f[2]), f[3], f[4], f[5]));
        else if (t.equals("name")) {
            String full = (f[3] + " " + f[4] + " " + f[5]).trim().replaceAll(" +", " ");
            records.get(NAME).put(l(f[1]), new NameVO(l(f[1]), account(f[2]), full, hash(f[5] + f[3]), hash(f[5] + f[4])));
        }
        else if (t.equals("address"))
            records.get(ADDRESS).put(l(f[1]), new AddressVO(l(f[1]), account(f[2]), f[3], f[4], f[5], f[6], f[7], f[8],
                                                             f[9], hash(f[3] + f[8])));
        else if (t.equals("number")) {
            short type = s(f[3]);
            records.get(NUMBER).put(l(f[1]), new NumberInfo(l(f[1]), account(f[2]), type, f[4], f[5], hash(f[4]),
                                                            numberType(type).getType()));
        }
        else if (t.equals("attribute")) {
            AttributeTypeVO type = attributeType(s(f[3]));
            records.get(ATTRIBUTE).put(l(f[1]), new AttributeInfo(l(f[1]), account(f[2]), type.getId(), type.getType(),
                                                                  f[4], type.getDisplayLevel()));
        }
        else if (t.equals("email")) records.get(EMAIL).put(l(f[1]), new EMailAddressVO(l(f[1]), account(f[2]), f[3]));
        else if (t.equals("disclosed"))
            records.get(DISCLOSED).put(l(f[1]), new DisclosedRelationVO(l(f[1]), f[4], f[5], owner(account(f[2])),
                                                                        owner(account(f[3]))));
        else if (t.equals("relation")) relations.add(new SepRelationVO(l(f[1]), l(f[2]), l(f[3]), l(f[4])));
        else if (t.equals("conflict")) conflictRelations.add(new SepConflictRelationVO(l(f[1]), l(f[2]), l(f[3]), l(f[4])));
        else if (t.equals("detail"))
            addDetail(l(f[1]), l(f[2]), l(f[3]), Integer.parseInt(f[4]), l(f[5]), l(f[6]), f[7], Float.parseFloat(f[8]));
        else if (t.equals("event")) {
            DataSourceAccountInfo acct = accounts.get(account(f[2]));
            long type = l(f[3]);
            if (!eventTypes.containsKey(type)) throw new IllegalArgumentException("unknown event type " + type);
            events.add(new GemEventInfo(l(f[1]), acct.getEntityId(), type, dateFormat.parse(f[4]), acct.getDsrcCode(),
                                        acct.getDescript(), acct.getAcct(), f[5], f[6], Double.parseDouble(f[7]),
                                        Double.parseDouble(f[8]), f[9], f[10], f[11], f[12], f[13]));
        }
        else if (t.equals("alert")) {
            GemEventInfo event = event(l(f[2]));
            alerts.add(new AssociatedAlertTableInfo(l(f[1]), event.getId(), event.getEntityId(), dateFormat.parse(f[3]),
                                                    f[4], f[5]));
        }
        else if (t.equals("user")) {
            users.put(f[2], new UserVO(l(f[1]), f[2], f[4]));
            passwords.put(f[2], f[3]);
        }
        else throw new IllegalArgumentException("unknown record " + t);
    }

    /**
     * Adds a resolution detail; the inbound key's record belongs to one side, the matched key's to
     * the other (the matched entity).
     */
    Detail addDetail(long id, long relationId, long conflictId, int voClass, long inboundKeyId, long matchedKeyId,
                     String matchedType, float precision) {
        Object inbound = record(voClass, inboundKeyId);
        Object matched = record(voClass, matchedKeyId);
        long matchedEntityId = voClass == DISCLOSED ? ((DisclosedRelationVO)matched).getRelatedToId()
                                                    : ownerOf(matched);
        Detail d = new Detail();
        d.relationId = relationId;
        d.conflictId = conflictId;
        d.inboundEntityId = voClass == DISCLOSED ? ((DisclosedRelationVO)inbound).getEntityId() : ownerOf(inbound);
        d.info = new EntityResolutionDetailInfo(new EntityResolutionDetailVO(id, inboundKeyId, matchedKeyId,
            matchedEntityId, matchedType, precision), voClass, inbound, matched);
        details.add(d);
        return d;
    }

    boolean hasEntity(long id) {
        return entities.containsKey(id);
    }

    EntityInfo entityInfo(long id) {
        List<DataSourceAccountInfo> accts = new ArrayList<DataSourceAccountInfo>();
        for (DataSourceAccountInfo a : accounts.values()) if (a.getEntityId() == id) accts.add(a);
        return new EntityInfo(id, entities.get(id), this.<NameVO>recordsOf(NAME, id),
                              this.<AddressVO>recordsOf(ADDRESS, id), this.<NumberInfo>recordsOf(NUMBER, id),
                              this.<AttributeInfo>recordsOf(ATTRIBUTE, id), this.<EMailAddressVO>recordsOf(EMAIL, id),
                              accts);
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> recordsOf(int voClass, long entityId) {
        List<T> list = new ArrayList<T>();
        for (Object r : records.get(voClass).values()) if (ownerOf(r) == entityId) list.add((T)r);
        return list;
    }

    /** The entity a name, address, number, attribute or e-mail record belongs to. */
    long ownerOf(Object record) {
        long acct;
        if (record instanceof NameVO) acct = ((NameVO)record).getDsrcAcctId();
        else if (record instanceof AddressVO) acct = ((AddressVO)record).getDsrcAcctId();
        else if (record instanceof NumberInfo) acct = ((NumberInfo)record).getDsrcAcctId();
        else if (record instanceof AttributeInfo) acct = ((AttributeInfo)record).getDsrcAcctId();
        else acct = ((EMailAddressVO)record).getDsrcAcctId();
        return owner(acct);
    }

    long owner(long accountId) {
        return accounts.get(accountId).getEntityId();
    }

    DataSourceAccountInfo findAccount(String dsrcCode, String acct) {
        for (DataSourceAccountInfo a : accounts.values())
            if (a.getDsrcCode().equals(dsrcCode) && a.getAcct().equals(acct)) return a;
        return null;
    }

    Object record(int voClass, long id) {
        Object r = records.get(voClass).get(id);
        if (r == null) throw new IllegalArgumentException("no record " + id + " of class " + voClass);
        return r;
    }

    GemEventInfo event(long id) {
        for (GemEventInfo e : events) if (e.getId() == id) return e;
        throw new IllegalArgumentException("no event " + id);
    }

    /** The entity's events of the type (0: any type) from fromDate through thruDate. */
    List<GemEventInfo> events(long entityId, long eventTypeId, Date fromDate, Date thruDate) {
        List<GemEventInfo> list = new ArrayList<GemEventInfo>();
        for (GemEventInfo e : events) {
            if (e.getEntityId() == entityId && (eventTypeId == 0 || e.getEventTypeId() == eventTypeId)
                && !e.getSysCreateDate().before(fromDate) && !e.getSysCreateDate().after(thruDate))
                list.add(e);
        }
        return list;
    }

    long nextId() {
        long max = 0;
        for (Map<Long, Object> m : records) for (Long id : m.keySet()) max = Math.max(max, id);
        for (SepRelationVO r : relations) max = Math.max(max, Math.max(r.getId(), r.getMatchId()));
        for (Detail d : details) max = Math.max(max, d.info.getVO().getId());
        return max + 1;
    }

    private NumberTypeVO numberType(short id) {
        for (NumberTypeVO t : numberTypes) if (t.getId() == id) return t;
        throw new IllegalArgumentException("unknown number type " + id);
    }

    private AttributeTypeVO attributeType(short id) {
        for (AttributeTypeVO t : attributeTypes) if (t.getId() == id) return t;
        throw new IllegalArgumentException("unknown attribute type " + id);
    }

    private long account(String id) {
        long acct = l(id);
        if (!accounts.containsKey(acct)) throw new IllegalArgumentException("unknown account " + id);
        return acct;
    }

    /** Upper-case letters and digits only: "12 Oak St." and "12 OAK ST" give the same key. */
    static String hash(String s) {
        return s.toUpperCase().replaceAll("[^A-Z0-9]", "");
    }

    private static long l(String s) {
        return Long.parseLong(s.trim());
    }

    private static short s(String s) {
        return Short.parseShort(s.trim());
    }
}
