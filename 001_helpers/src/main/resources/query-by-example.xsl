<?xml version="1.0" encoding="UTF-8"?>
<!-- Writes, from an example document, an XPath that selects documents like it:
     the element path, a predicate per attribute and per non-blank leaf text. A namespaced
     name is written by local name and namespace URI, so the XPath needs no prefix binding. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text"/>

	<xsl:template match="/">
		<xsl:text>/</xsl:text>
		<xsl:apply-templates select="*"/>
	</xsl:template>

	<xsl:template name="step">
		<xsl:choose>
			<xsl:when test="namespace-uri() = ''"><xsl:value-of select="name()"/></xsl:when>
			<xsl:otherwise>*[local-name()='<xsl:value-of select="local-name()"/>' and namespace-uri()='<xsl:value-of select="namespace-uri()"/>']</xsl:otherwise>
		</xsl:choose>
	</xsl:template>

	<xsl:template match="*">
		<xsl:call-template name="step"/>
		<xsl:for-each select="@*">[@<xsl:call-template name="step"/>='<xsl:value-of select="."/>']</xsl:for-each>
		<xsl:for-each select="*">
			<xsl:choose>
				<xsl:when test="not(*)">
					<xsl:if test="normalize-space(.) != ''">[<xsl:call-template name="step"/>='<xsl:value-of select="."/>']</xsl:if>
				</xsl:when>
				<xsl:otherwise>[<xsl:apply-templates select="."/>]</xsl:otherwise>
			</xsl:choose>
		</xsl:for-each>
	</xsl:template>
</xsl:stylesheet>
