<?xml version="1.0" encoding="UTF-8"?>
<!-- Writes, from an example document, an XPath that selects documents like it:
     the element path, a predicate per attribute and per non-blank leaf text. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text"/>

	<xsl:template match="/">
		<xsl:text>/</xsl:text>
		<xsl:apply-templates select="*"/>
	</xsl:template>

	<xsl:template match="*">
		<xsl:value-of select="name()"/>
		<xsl:for-each select="@*">[@<xsl:value-of select="name()"/>='<xsl:value-of select="."/>']</xsl:for-each>
		<xsl:for-each select="*">
			<xsl:choose>
				<xsl:when test="not(*)">
					<xsl:if test="normalize-space(.) != ''">[<xsl:value-of select="name()"/>='<xsl:value-of select="."/>']</xsl:if>
				</xsl:when>
				<xsl:otherwise>[<xsl:apply-templates select="."/>]</xsl:otherwise>
			</xsl:choose>
		</xsl:for-each>
	</xsl:template>
</xsl:stylesheet>
