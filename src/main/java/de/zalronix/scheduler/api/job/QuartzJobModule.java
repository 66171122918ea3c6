/*
 * Audited JPA entity for one scheduled job, also bound to XML with schedulerJob as the root
 * element. It stores the job's class name, group, tenant, license token and a string parameter map
 * kept in a side table. It owns its triggers: saving or deleting a job cascades to them, and
 * triggers dropped from the set are deleted. Each trigger points back through its job field, and
 * that field is the side the mapping writes.
 */
package de.zalronix.scheduler.api.job;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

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
import javax.persistence.MapKeyColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.hibernate.annotations.ForeignKey;
import org.hibernate.envers.Audited;

/**
 * Title and tenant together must be unique, so two jobs may share a title only under different
 * tenants.
 */
@Entity
@Table(name = "cxsch_job", uniqueConstraints = @UniqueConstraint(name = "job_title_tenant", columnNames = {
		"title", "tenant" }))
@XmlRootElement(name = "schedulerJob")
@Audited
public class QuartzJobModule implements Serializable {

	private static final long serialVersionUID = 1L;
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;
	private String tenant;
	private String title;
	@Column(name = "jobclass")
	private String jobClass;
	@Deprecated
	private String modulename;
	@Column(name = "groupname")
	private String group;
	@Column(name = "license")
	private String licenseToken;

	// Loaded eagerly with the job, and keys and values are non-null columns; the field has no
	// initializer, so a new job holds null here until setParameters is called.
	@ElementCollection(fetch = FetchType.EAGER)
	@ForeignKey(inverseName = "fk_param_job", name = "fk_job_param")
	@CollectionTable(name = "cxsch_job_param", joinColumns = @JoinColumn(name = "cxsch_job_id", nullable = false))
	@MapKeyColumn(name = "job_parameters_key", nullable = false)
	@Column(name = "job_parameters", nullable = false)
	private Map<String, String> parameters;

	// The mapping is owned by each trigger's job field, so adding a trigger here without setting
	// its job leaves the link unwritten in the database.
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "job", fetch = FetchType.EAGER, orphanRemoval = true)
	@ForeignKey(inverseName = "fk_trigger_job", name = "fk_job_trigger")
	private Set<QuartzTriggerModule> triggers;

	// The id is generated on persist and left out of XML, so a job read from XML keeps the default
	// 0.
	@XmlTransient
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getJobClass() {
		return jobClass;
	}

	public void setJobClass(String jobClass) {
		this.jobClass = jobClass;
	}

	@Deprecated
	public String getModulename() {
		return modulename;
	}

	@Deprecated
	public void setModulename(String modulename) {
		this.modulename = modulename;
	}

	@XmlElementWrapper(name = "jobParameter")
	public Map<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}

	@XmlElementWrapper(name = "triggers")
	public Set<QuartzTriggerModule> getTriggers() {
		return triggers;
	}

	public void setTriggers(Set<QuartzTriggerModule> triggers) {
		this.triggers = triggers;
	}

	// Falls back to "N/A" when no tenant is set, so this getter never returns null; the tenant is
	// also left out of XML.
	@XmlTransient
	public String getTenant() {
		return tenant != null ? tenant : "N/A";
	}

	public void setTenant(String tenant) {
		this.tenant = tenant;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getLicenseToken() {
		return licenseToken;
	}

	public void setLicenseToken(String licenseToken) {
		this.licenseToken = licenseToken;
	}

}
