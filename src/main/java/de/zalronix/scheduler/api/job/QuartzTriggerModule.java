/*
 * Audited JPA entity for one trigger of a job, bound to XML as the trigger type nested under its
 * job. It holds an activation flag, a title, a config string with its config type, and its own
 * string parameter map. It also references its owning job, and that reference is the side that
 * writes the job's trigger set. A named query finds triggers by one parameter entry, and an
 * unmarshal callback restores the job link that XML leaves out.
 */
package de.zalronix.scheduler.api.job;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.hibernate.annotations.ForeignKey;
import org.hibernate.envers.Audited;

/**
 * The query selects triggers whose parameter map holds :parameterValue under the key
 * :parameterName, and callers bind both values by these names.
 */
@Entity
@Table(name = "cxsch_trigger")
@NamedQueries(@NamedQuery(
	name = "QuartzTriggerModule.finfdWithParameterAndValue",
	query = "SELECT o FROM QuartzTriggerModule o WHERE o.parameters["
		+ ":parameterName" + "] = :parameterValue"
	))
@XmlType(name = "trigger")
@Audited
public class QuartzTriggerModule implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Display names for trigger kinds; nothing in this class reads them.
	 */
	public static final String TRIGGER_CALENDAR_INTERVAL = "Calendar Interval";
	public static final String TRIGGER_DAILY_TIME_INTERVAL = "Daily Time Interval";
	public static final String TRIGGER_CRON = "Cron";
	public static final String TRIGGER_SIMPLE = "Simple";
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;
	/**
	 * New triggers start inactive until setActivate(true) is called.
	 */
	private boolean activate = false;
	@Column(name = "triggerconfig")
	private String triggerConfig;
	private String title;
	private String configtype;
	private String master;

	/**
	 * This column decides which job a trigger belongs to, and merging a trigger also merges its
	 * job.
	 */
	@ManyToOne(cascade = CascadeType.MERGE, fetch = FetchType.EAGER)
	@ForeignKey(name = "fk_trigger_job")
	private QuartzJobModule job;

	/**
	 * The map starts empty, so a new trigger can take entries at once; setParameters replaces the
	 * instance rather than copying into it.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@ForeignKey(inverseName = "fk_param_trigger", name = "fk_trigger_param")
	@CollectionTable(name = "cxsch_trig_param", joinColumns = @JoinColumn(name = "cxsch_trig_id", nullable = false))
	@MapKeyColumn(name = "parameters_key", nullable = false)
	@Column(name = "parameters", nullable = false)
	private Map<String, String> parameters = new HashMap<String, String>();

	@XmlTransient
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTriggerConfig() {
		return triggerConfig;
	}

	public void setTriggerConfig(String triggerConfig) {
		this.triggerConfig = triggerConfig;
	}

	@XmlElementWrapper(name = "triggerParameter")
	public Map<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}

	public boolean isActivate() {
		return activate;
	}

	public void setActivate(boolean activate) {
		this.activate = activate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getConfigtype() {
		return configtype;
	}

	public void setConfigtype(String configtype) {
		this.configtype = configtype;
	}

	@Deprecated
	public String getMaster() {
		return this.master;
	}

	@Deprecated
	public void setMaster(String master) {
		this.master = master;
	}

	/**
	 * Kept out of XML because marshalling it would lead back from the trigger to its job;
	 * afterUnmarshal puts the link back.
	 */
	@XmlTransient
	public QuartzJobModule getJob() {
		return job;
	}

	public void setJob(QuartzJobModule job) {
		this.job = job;
	}

	/**
	 * JAXB calls this after reading the element and passes the enclosing object as parent; the
	 * cast throws ClassCastException if the trigger was read inside anything other than a
	 * QuartzJobModule.
	 */
	public void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
		this.job = ((QuartzJobModule) parent);
	}

	/**
	 * Returns the title, which is null until setTitle is called.
	 */
	@Override
	public String toString() {
		return getTitle();
	}

}
