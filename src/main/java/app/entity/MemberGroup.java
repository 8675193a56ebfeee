/*
 * Builds an immutable group of crew members, either from a builder or from a Parcel, and resolves
 * each member's organization through a shared map keyed by EntityIdentity. Both constructors walk
 * the members once. They count responders and equipment, adding in the totals of nested groups,
 * and pick the single supervisor as leader. The outermost group creates the organization map and
 * keeps it in membersById, while nested members are handed that same map. writeFields and the
 * Parcel constructor share one layout: inherited fields, then the organization table at top level
 * only, then three strings, then a type code and nested fields for each member.
 */
package app.entity;

import android.os.Parcel;

import app.immutable.ImmutableSet;
import app.values.EntityIdentity;
import app.values.StringUtils;

import com.belrivia.util.EntityType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public abstract class MemberGroup
    extends CrewMember {
    public MemberGroup(final Builder<?> builder, final MemberGroup parent, final Map<EntityIdentity, Organization> organizations) {
        super(builder, parent, organizations);

        Map<EntityIdentity, Organization> orgs = organizations;

        // A null organizations map marks this as the outermost group. A new map is seeded with
        // this group's own organization and passed to every member builder, so every level
        // resolves organizations from one table.
        if (orgs == null) {
            orgs = new HashMap<>();
            orgs.put(this.organization.key, this.organization);
        }

        this.name = builder.name;
        this.shortName = builder.shortName;
        this.locationName = builder.locationName;
        final MemberList list = builder.members;
        final int list_size = list.size();

        if (list_size > 0) {
            // Members go into a HashSet, so builder order is lost and a member equal to an earlier
            // one is stored once.
            final Set<CrewMember> mbrs = new HashSet<>(list_size);
            Responder ldr = null;
            int equip_cnt = 0;
            int resp_cnt = 0;

            // Null builders are skipped, but a builder that returns null throws, so members never
            // holds null.
            for (final CrewMember.ParticipantBuilder<?> builder_element : list) {
                if (builder_element == null) {
                    continue;
                }

                final CrewMember element = builder_element.build(this, orgs);

                if (element == null) {
                    throw new NullPointerException("element is null.");
                }

                mbrs.add(element);

                // Only direct Responder members can become leader. A second supervisor at this
                // level throws, and supervisors inside nested groups are not looked at here.
                if (element instanceof Responder) {
                    ++resp_cnt;

                    final Responder responder = (Responder) element;

                    if (responder.isSupervisor) {
                        if (ldr == null) {
                            ldr = responder;
                        } else {
                            throw new IllegalArgumentException("Multiple leaders have been set.");
                        }
                    }
                } else if (element instanceof Equipment) {
                    ++equip_cnt;
                } else if (element instanceof MemberGroup) {
                    equip_cnt += ((MemberGroup) element).equipmentCount;
                    resp_cnt += ((MemberGroup) element).responderCount;
                }
            }

            this.equipmentCount = equip_cnt;
            this.responderCount = resp_cnt;
            this.members = new ImmutableSet<>(mbrs);
            this.leader = ldr;
        } else {
            this.equipmentCount = 0;
            this.responderCount = 0;
            // With no members, the shared EMPTY set is reused rather than creating a new set.
            this.members = (ImmutableSet<CrewMember>) ImmutableSet.EMPTY;
            this.leader = null;
        }

        // Only the group that created the organization map keeps it.
        this.membersById = organizations == null
            ? Collections.unmodifiableMap(orgs)
            : null;
    }

    /*
     * Members.
     */

    public final String locationName;

    public final ImmutableSet<CrewMember> members;

    public final String name;

    public final String shortName;

    /**
     * Counts Equipment in this group and in every nested group, not just direct members.
     */
    public final int equipmentCount;

    /**
     * Non-null only on a group built with a null organizations map. Nested groups built from a
     * builder hold null here even though they resolved against the same map.
     */
    public final Map<EntityIdentity, Organization> membersById;

    public final int responderCount;

    /**
     * The one direct Responder with isSupervisor set, or null when there is none.
     */
    public final Responder leader;

    /*
     * Parcelable.
     */

    @Override
    public void writeFields(final Parcel dest, final int flags, final boolean nested) {
        // Inherited fields come first because the Parcel constructor calls super before reading
        // anything else.
        super.writeFields(dest, flags, nested);

        // Only a non-nested write emits the organization table, and it reads membersById, so it
        // needs a group that holds that map. The count leaves out this group's own organization
        // because the reader already gets it from the inherited fields. For example, a map of
        // three organizations writes 2, followed by the two others.
        if (!nested) {
            final Map<EntityIdentity, Organization> orgs = this.membersById;
            dest.writeInt(orgs.size() - 1);

            for (final Organization org : orgs.values()) {
                if (!org.equals(this.organization)) {
                    org.writeToParcel(dest, flags);
                }
            }
        }

        dest.writeString(this.name);
        dest.writeString(this.shortName);
        dest.writeString(this.locationName);
        final ImmutableSet<CrewMember> m = this.members;
        dest.writeInt(m.size());

        for (final CrewMember member : m) {
            // Each member is prefixed with its EntityType code so the reader can pick the matching
            // creator. It is written nested so the organization table is not repeated.
            dest.writeInt(member.entityType.getCode());
            member.writeFields(dest, flags, true);
        }
    }

    public MemberGroup(final Parcel in, final Map<EntityIdentity, Organization> organizations) {
        super(in, organizations);

        // The table is read only when no map was passed in, which matches a non-nested write. The
        // own organization goes in first, then org_cnt more entries, and a repeated key replaces
        // the earlier entry.
        Map<EntityIdentity, Organization> orgs = organizations;

        if (orgs == null) {
            final int org_cnt = in.readInt();
            orgs = new HashMap<>(org_cnt);
            orgs.put(this.organization.key, this.organization);

            for (int i = 0; i < org_cnt; ++i) {
                final Organization org = Organization.CREATOR.createFromParcel(in);
                orgs.put(org.key, org);
            }
        }

        this.name = StringUtils.trim(in.readString());
        this.shortName = StringUtils.trim(in.readString());
        this.locationName = StringUtils.trim(in.readString());
        final int count = in.readInt();

        if (count > 0) {
            final Set<CrewMember> elements = new HashSet<>(count);
            Responder ldr = null;
            int equip_cnt = 0;
            int resp_cnt = 0;

            for (int i = 0; i < count; ++i) {
                final CrewMember element;
                // Codes EQUIPMENT, RESPONDER and TEAM each have a creator, and any other code
                // throws. Every branch passes the shared map so members resolve organizations from
                // it.
                final EntityType element_type = EntityType.checkCode(in.readInt());

                switch (element_type) {
                    case EQUIPMENT:
                        element = Equipment.CREATOR.read(in, orgs);
                        ++equip_cnt;
                        break;
                    case RESPONDER:
                        final Responder responder = Responder.CREATOR.read(in, orgs);

                        // Same leader rule as the builder constructor: a second direct supervisor
                        // throws.
                        if (responder.isSupervisor) {
                            if (ldr == null) {
                                ldr = responder;
                            } else {
                                throw new IllegalArgumentException("Multiple leaders have been set.");
                            }
                        }

                        element = responder;
                        ++resp_cnt;
                        break;
                    case TEAM:
                        // A team adds its equipment and responder totals, as the builder
                        // constructor does for nested groups.
                        final Crew crew = Crew.CREATOR.read(in, orgs);
                        equip_cnt += crew.equipmentCount;
                        resp_cnt += crew.responderCount;
                        element = crew;
                        break;
                    default:
                        throw new IllegalArgumentException("Parcel contains unsupported member type.");
                }

                if (element == null) {
                    throw new NullPointerException("element is null.");
                }

                elements.add(element);
            }

            this.equipmentCount = equip_cnt;
            this.responderCount = resp_cnt;
            this.members = new ImmutableSet<>(elements);
            this.leader = ldr;
        } else {
            this.equipmentCount = 0;
            this.responderCount = 0;
            this.members = (ImmutableSet<CrewMember>) ImmutableSet.EMPTY;
            this.leader = null;
        }

        // Unlike the builder constructor, a group read from a Parcel stores the map even when its
        // parent passed one in.
        this.membersById = Collections.unmodifiableMap(orgs);
    }

    /*
     * Nested Classes.
     */

    public static abstract class Builder<T extends MemberGroup>
        extends CrewMember.ParticipantBuilder<T> {
        /**
         * The entity type is fixed to TEAM. shortName and locationName start empty, name does too
         * through its initializer, and the caller's member list is kept as given.
         */
        public Builder(final MemberList members) {
            super(EntityType.TEAM);
            this.members = members;
            this.shortName = "";
            this.locationName = "";
        }

        /*
         * Members.
         */

        public String locationName;

        public final MemberList members;

        public String name = "";

        public String shortName;
    }

    /**
     * Wraps an element list and checks every insert or replace against allowedTypes, while reads
     * and removals pass straight through to the wrapped list.
     */
    public static final class MemberList
        implements List<CrewMember.ParticipantBuilder<?>> {
        /**
         * Accepts only equipment and responder builders, so a group built from this list holds no
         * Crew builders.
         */
        public MemberList() {
            this.allowedTypes = ImmutableSet.of(Equipment.Builder.class, Responder.ResponderBuilder.class);
            this.elements = new ArrayList<>();
        }

        public MemberList(final int capacity) {
            // Also accepts Crew builders, which lets teams nest inside the group.
            this.allowedTypes = ImmutableSet.of(Crew.Builder.class, Equipment.Builder.class, Responder.ResponderBuilder.class);
            this.elements = new ArrayList<>();
        }

        /**
         * The given list is used directly, so changes made through either reference show in both;
         * subList relies on this.
         */
        public MemberList(final ImmutableSet<Class<?>> allowedTypes, final List<CrewMember.ParticipantBuilder<?>> elements) {
            this.allowedTypes = allowedTypes;
            this.elements = elements;
        }

        /*
         * Members.
         */

        public final ImmutableSet<Class<?>> allowedTypes;

        public final List<CrewMember.ParticipantBuilder<?>> elements;

        /*
         * Methods.
         */

        @Override
        public final void add(final int index, final CrewMember.ParticipantBuilder element) {
            this.checkElement(element);
            this.elements.add(index, element);
        }

        @Override
        public final boolean add(final CrewMember.ParticipantBuilder element) {
            this.checkElement(element);
            return this.elements.add(element);
        }

        @Override
        public final boolean addAll(final Collection<? extends CrewMember.ParticipantBuilder<?>> c) {
            for (final CrewMember.ParticipantBuilder<?> e : c) {
                this.checkElement(e);
            }

            return this.elements.addAll(c);
        }

        @Override
        public final boolean addAll(final int index, final Collection<? extends CrewMember.ParticipantBuilder<?>> c) {
            for (final CrewMember.ParticipantBuilder<?> e : c) {
                this.checkElement(e);
            }

            return this.elements.addAll(index, c);
        }

        @Override
        public final void clear() {
            this.elements.clear();
        }

        @Override
        public final boolean contains(final Object object) {
            return this.elements.contains(object);
        }

        @Override
        public final boolean containsAll(final Collection<?> c) {
            return this.elements.containsAll(c);
        }

        @Override
        public final CrewMember.ParticipantBuilder<?> get(final int location) {
            return this.elements.get(location);
        }

        @Override
        public final int indexOf(final Object object) {
            return this.elements.indexOf(object);
        }

        @Override
        public final boolean isEmpty() {
            return this.elements.isEmpty();
        }

        @Override
        public final Iterator<CrewMember.ParticipantBuilder<?>> iterator() {
            return this.elements.iterator();
        }

        @Override
        public final int lastIndexOf(final Object object) {
            return this.elements.lastIndexOf(object);
        }

        @Override
        public final ListIterator<CrewMember.ParticipantBuilder<?>> listIterator() {
            return this.elements.listIterator();
        }

        @Override
        public final ListIterator<CrewMember.ParticipantBuilder<?>> listIterator(final int location) {
            return this.elements.listIterator(location);
        }

        @Override
        public final CrewMember.ParticipantBuilder<?> remove(final int location) {
            return this.elements.remove(location);
        }

        @Override
        public final boolean remove(final Object object) {
            return this.elements.remove(object);
        }

        @Override
        public final boolean removeAll(final Collection<?> c) {
            return this.elements.removeAll(c);
        }

        @Override
        public final boolean retainAll(final Collection<?> c) {
            return this.elements.retainAll(c);
        }

        @Override
        public final CrewMember.ParticipantBuilder<?> set(final int location, final CrewMember.ParticipantBuilder object) {
            this.checkElement(object);
            return this.elements.set(location, object);
        }

        @Override
        public final int size() {
            return this.elements.size();
        }

        @Override
        public final List<CrewMember.ParticipantBuilder<?>> subList(final int start, final int end) {
            // The view keeps the same allowedTypes, so inserts through it are checked too and land
            // in this list.
            return new MemberList(this.allowedTypes, this.elements.subList(start, end));
        }

        @Override
        public final Object[] toArray() {
            return this.elements.toArray();
        }

        @Override
        public final <T> T[] toArray(final T[] array) {
            return this.elements.toArray(array);
        }

        public final void checkElement(final CrewMember.ParticipantBuilder<?> element) {
            if (element == null) {
                throw new NullPointerException("List does not accept null elements.");
            }

            // The check compares exact classes, so a subclass of an allowed builder is rejected.
            final Class<?> element_type = element.getClass();

            if (!this.allowedTypes.contains(element_type)) {
                throw new IllegalArgumentException("Element is not of an acceptable type.");
            }
        }
    }
}
